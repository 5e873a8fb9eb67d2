/*
 * Part of the stand-in server (see StubServer): the web pages that the in-app browser and the JS
 * bridge open, served from data/pages.
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;

final class WebPageRoutes {
    static final String PAGES = "/pages/";

    private WebPageRoutes() {
    }

    static void register(StubServer server) {
        server.route(PAGES + "*", request -> {
            File file = new File(new File(StubServer.dataDir(), "pages"), new File(request.path).getName());
            return file.isFile() ? new StubServer.Response(200, "text/html; charset=utf-8", Files.readAllBytes(file.toPath()))
                    : StubServer.Response.status(404);
        });
    }
}
