/*
 * Configures the AWSDDB_LevelMap base with the fixed values 241 and 270.
 */
package com.talmedor.game.MSInterface.RemoteObjects_AWS;

public class AWSDDB_LevelMap9 extends AWSDDB_LevelMap {

    public AWSDDB_LevelMap9 () {
        super(241, 270);
    }

}
