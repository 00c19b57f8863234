package com.fennenor.parsing;

// data 由 HomepageAty 用 JSONObject 读取
public class HomePageMessageParsing extends BaseParsing {
}
