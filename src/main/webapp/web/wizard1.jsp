<%@ page contentType="text/html; charset=UTF-8" import="com.aldarex.gene.core.Context" %>
<% Context ctx = (Context) request.getAttribute("GENE_CONTEXT"); %>
<html><body><form method="post" action="webWizard.do"><input type="hidden" name="appKey" value="<%= request.getParameter("appKey") %>"/>
<p>收款人: <input name="payee" value="<%= ctx == null || ctx.get("payee") == null ? "" : ctx.get("payee") %>"/></p>
<button name="command" value="next">下一步</button></form></body></html>
