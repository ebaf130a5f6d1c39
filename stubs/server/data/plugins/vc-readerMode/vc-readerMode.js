(function () {
  var code = '#supercode#';
  window.vcReaderMode = function (on) {
    document.documentElement.className = on ? 'vc-reader' : '';
  };
  var bridge = window.vcExtensionCommunicateController;
  if (bridge) {
    bridge.handleAvailability(JSON.stringify({
      available: document.querySelector('article, p') ? '1' : '0', callback: 'vcReaderMode', supercode: code
    }));
  }
})();
