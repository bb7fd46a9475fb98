// Stand-in for the app's backend: script of the H5 package that the update check offers.
document.addEventListener('DOMContentLoaded', function () { document.getElementById('ver').textContent += ' ok'; });
