/*
 * Holds no fields or methods; only its type tells instances apart.
 */
package com.zendabex.codebook.bean;

public class AddSuccessBean {
}
