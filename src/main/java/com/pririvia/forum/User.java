/*
 * A forum user with a numeric id whose name and account details can change.
 */
package com.pririvia.forum;

public interface User
{
    long getID();

    void setName(String sName) throws UnauthorizedException;

    void update(String sLogin, String sName, String sPassword, String sEmail) throws UnauthorizedException;
}
