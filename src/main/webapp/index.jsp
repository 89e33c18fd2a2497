<%@ page session="false" %><% response.sendRedirect("login.action"); %>
