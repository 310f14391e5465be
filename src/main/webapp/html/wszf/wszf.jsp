<%@ page contentType="text/html; charset=UTF-8" %>
<html><body><h1>网上支付</h1></body></html>
