document.documentElement.style.filter = 'brightness(0.6)';
