// Stand-in for the maker's commonUtil library, with only the members this project calls.
package com.aspire.nm.component.commonUtil.log;

/**
 * Names the logger that release steps write to.
 */
public class ReleaseLogger {
}
