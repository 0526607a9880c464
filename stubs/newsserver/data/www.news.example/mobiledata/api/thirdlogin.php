<?xml version="1.0" encoding="utf-8"?>
<ebnews>
    <code>0</code>
    <msg>登录成功</msg>
    <uid>2001</uid>
    <showname>微博用户</showname>
    <avatar>http://www.news.example/images/avatar.png</avatar>
</ebnews>
