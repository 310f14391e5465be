<%@ page contentType="text/html; charset=UTF-8" import="com.aldarex.gene.core.Context" %>
<% Context ctx = (Context) request.getAttribute("GENE_CONTEXT"); %>
<html><body><p>服务器时间: <%= ctx == null || ctx.get("responseText") == null ? "" : ctx.get("responseText") %></p></body></html>
