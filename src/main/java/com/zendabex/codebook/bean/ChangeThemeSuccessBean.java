package com.zendabex.codebook.bean;

//更改皮肤
public class ChangeThemeSuccessBean {
}
