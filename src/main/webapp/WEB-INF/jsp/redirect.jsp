<% response.sendRedirect((String) request.getAttribute("url")); %>
