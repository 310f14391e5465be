<%@ page contentType="text/html; charset=UTF-8" import="com.aldarex.life.html.LifeJspContextServices" %>
<%@ taglib prefix="life" uri="/WEB-INF/life.tld" %>
<% LifeJspContextServices jsp = new LifeJspContextServices(); jsp.initialize(request, response); %>
<html lang="<%= jsp.getLanguage() %>"><body>
<p><life:resource name="web.serverTime"/>: <%= jsp.nvl(jsp.getContext().get("responseText")) %></p>
<p><a href="<%= jsp.getURL("webTimeLabel.do") %>"><life:resource name="web.refresh"/></a></p>
</body></html>
