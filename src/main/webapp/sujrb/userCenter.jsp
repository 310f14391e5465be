<%@ page contentType="text/html; charset=UTF-8" import="com.aldarex.life.sujrb.html.PBJspContextServices" %>
<% PBJspContextServices pb = new PBJspContextServices(); pb.initialize(request, response); %>
<html><body><div><%= pb.getBusinessTag("jrbUserInfo|jrbSignOut", request.getParameter("tab")) %></div>
<p><%= pb.getLanguage() %></p></body></html>
