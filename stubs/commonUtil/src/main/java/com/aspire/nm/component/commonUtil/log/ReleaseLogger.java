package com.aspire.nm.component.commonUtil.log;

/**
 * Stand-in for the maker's commonUtil library: names the logger that release steps write to.
 */
public class ReleaseLogger {
}
