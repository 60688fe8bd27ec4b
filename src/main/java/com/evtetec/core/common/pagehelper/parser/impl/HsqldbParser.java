package com.evtetec.core.common.pagehelper.parser.impl;

/**
 * Hsqldb的sql解析，分页与postgresql相同（limit ? offset ?）
 */
public class HsqldbParser extends PostgreSQLParser {
}
