// The article page of DetailActivity.renderContent: a tap on an image of the article asks the app
// to show the article's images from the tapped one, by the bridge call WebJsBridge reads:
// bytedance://view_image_list?index=<tapped>&data=<list>, where list is the JSON array
// [{"url": src}, ...] as a zlib stream (one stored deflate block) in url-safe base64.
(function () {
    function zlibStored(bytes) {
        var a = 1, b = 0, n = bytes.length;
        for (var i = 0; i < n; i++) {
            a = (a + bytes.charCodeAt(i)) % 65521;
            b = (b + a) % 65521;
        }
        return String.fromCharCode(0x78, 0x01, 0x01, n & 255, n >> 8, ~n & 255, (~n >> 8) & 255)
            + bytes + String.fromCharCode(b >> 8, b & 255, a >> 8, a & 255);
    }

    document.addEventListener('click', function (event) {
        var image = event.target;
        if (image.tagName !== 'IMG' || !image.closest('article')) {
            return;
        }
        var images = document.querySelectorAll('article img'), list = [], index = 0;
        for (var i = 0; i < images.length; i++) {
            if (images[i] === image) {
                index = i;
            }
            list.push({url: images[i].src});
        }
        var bytes = unescape(encodeURIComponent(JSON.stringify(list)));
        var data = btoa(zlibStored(bytes)).replace(/\+/g, '-').replace(/\//g, '_');
        event.preventDefault();
        location.href = 'bytedance://view_image_list?index=' + index + '&data=' + encodeURIComponent(data);
    });
})();
