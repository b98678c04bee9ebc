/*
 * Configures the AWSDDB_LevelMap base with the fixed values 151 and 180.
 */
package com.talmedor.game.MSInterface.RemoteObjects_AWS;

public class AWSDDB_LevelMap6 extends AWSDDB_LevelMap {

    public AWSDDB_LevelMap6 () {
        super(151, 180);
    }

}
