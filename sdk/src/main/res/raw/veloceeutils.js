// SDK utility code, evaluated in every finished page. vlcPort is the local proxy's port, which the
// SDK sets right after this runs; each HTML5 video's start and end go to the SDK's JSInterface.
var vlcPort = vlcPort || 9701;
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
