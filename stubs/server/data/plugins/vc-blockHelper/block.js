(function () {
  var ads = document.querySelectorAll('.ad, [id^="ad-"]');
  for (var i = 0; i < ads.length; i++) ads[i].style.display = 'none';
})();
