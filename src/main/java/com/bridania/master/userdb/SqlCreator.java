package com.bridania.master.userdb;

/**
 * Implementers return an SQL CREATE statement as a string.
 */
public interface SqlCreator {
    String getSqlCreateString();
}
