package com.bridania.master.userdb;

/**
 * A row of the user's own data, kept in the user database.
 */
public abstract class PersonalDataModel {
    /**
     * Id of this row of the user's data.
     */
    public abstract long getId();
}
