package net.bravevel.dajiangnan.cmppclient.handler.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 上行信息路由.
 *
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface MoRouting {

    /**
     * 内容正则表达式.
     */
    String contentPattern();

    /**
     * 目的正则表达式.
     */
    String destPattern();
}
