package com.evtetec.core.common.pagehelper.parser.impl;

/**
 * H2的sql解析，分页与postgresql相同（limit ? offset ?）
 */
public class H2Parser extends PostgreSQLParser {
}
