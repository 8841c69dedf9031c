// Script of the stand-in server's test page: shows the page's query.
document.addEventListener('DOMContentLoaded', function () {
  document.getElementById('query').textContent = location.search;
});
