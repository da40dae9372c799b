package com.zendabex.codebook.bean;

//更改语言
public class YuyanSuccessBean {
}
