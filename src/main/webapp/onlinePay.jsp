<%@ page contentType="text/html; charset=UTF-8" %>
<html><body><h1>在线支付</h1></body></html>
