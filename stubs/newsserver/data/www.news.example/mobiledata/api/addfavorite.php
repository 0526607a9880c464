<?xml version="1.0" encoding="UTF-8"?>
<ebnews>
	<code>103</code>
	<msg>ok</msg>
</ebnews>
