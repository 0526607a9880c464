<?xml version="1.0" encoding="UTF-8"?>
<ebnews>
<version>2.2.0</version>
<description>1. 新增夜间模式\r\n2. 修复已知问题</description>
<url>http://www.news.example/download/ebrun.apk</url>
<size>1</size>
<update_mode>1</update_mode>
</ebnews>
