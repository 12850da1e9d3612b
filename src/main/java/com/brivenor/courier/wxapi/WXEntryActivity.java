/*
 * Inherits all behaviour of WXEntryShareActivity unchanged.
 */
package com.brivenor.courier.wxapi;

public class WXEntryActivity extends WXEntryShareActivity{

}
