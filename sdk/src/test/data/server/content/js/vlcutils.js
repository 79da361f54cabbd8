// SDK utility code served by the server (js_res_file): the proxy port, HTML5 video start and end
// reports, and vlcCachedVideos, which the sites' video code calls with the cached video URLs.
var vlcPort = vlcPort || 9701;
function vlcCachedVideos(urls, watermark) {
    var videos = document.getElementsByTagName('video');
    for (var i = 0; i < videos.length; i++) {
        var src = videos[i].currentSrc || videos[i].src;
        if (urls.indexOf(src) >= 0) {
            videos[i].src = 'http://127.0.0.1:' + vlcPort + '/resc?url=' + src;
        }
    }
    return urls.length;
}
(function () {
    if (typeof JSInterface === 'undefined') {
        return;
    }
    var videos = document.getElementsByTagName('video');
    for (var i = 0; i < videos.length; i++) {
        var video = videos[i];
        if (video.vlcWatched) {
            continue;
        }
        video.vlcWatched = true;
        video.addEventListener('play', function () {
            JSInterface.video_started(this.currentSrc || this.src);
        });
        video.addEventListener('ended', function () {
            JSInterface.video_ended(this.currentSrc || this.src);
        });
    }
})();
