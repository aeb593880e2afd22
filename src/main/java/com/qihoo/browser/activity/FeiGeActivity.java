package com.qihoo.browser.activity;

/** The user's shared folders. */
public class FeiGeActivity extends ActivityBase {
}
