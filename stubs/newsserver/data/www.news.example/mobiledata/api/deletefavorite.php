<?xml version="1.0" encoding="utf-8"?>
<ebnews>
    <code>103</code>
    <msg>删除成功</msg>
</ebnews>
