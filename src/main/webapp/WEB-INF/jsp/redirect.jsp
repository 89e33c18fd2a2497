<%-- a relative url (an action of the console) is resolved against the context path, not this JSP's folder --%>
<% String url = (String) request.getAttribute("url"); response.sendRedirect(url.startsWith("/") || url.startsWith("http") ? url : request.getContextPath() + "/" + url); %>
