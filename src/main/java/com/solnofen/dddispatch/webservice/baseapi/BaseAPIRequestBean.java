/*
 * Marks request beans as their own subtype of BaseAPIBean and adds no members.
 */
package com.solnofen.dddispatch.webservice.baseapi;

public class BaseAPIRequestBean extends BaseAPIBean {
}
