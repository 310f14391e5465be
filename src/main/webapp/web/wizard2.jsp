<%@ page contentType="text/html; charset=UTF-8" import="com.aldarex.gene.core.Context" %>
<% Context ctx = (Context) request.getAttribute("GENE_CONTEXT"); %>
<html><body><form method="post" action="webWizard.do"><input type="hidden" name="appKey" value="<%= request.getParameter("appKey") %>"/>
<p>收款人: <%= ctx == null || ctx.get("payee") == null ? "" : ctx.get("payee") %></p>
<p>金额: <input name="amount"/></p>
<button name="command" value="prev">上一步</button> <button name="command" value="submit">提交</button></form></body></html>
