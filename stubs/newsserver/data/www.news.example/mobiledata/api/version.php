<?xml version="1.0" encoding="UTF-8"?>
<ebnews>
	<version>v2.2.0</version>
	<description>新增引导页\r\n修复已知问题</description>
	<url>http://www.news.example/download/update.apk</url>
	<size>1K</size>
	<update_mode>1</update_mode>
</ebnews>
