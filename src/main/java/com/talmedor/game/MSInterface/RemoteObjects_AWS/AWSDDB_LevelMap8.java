/*
 * Configures the AWSDDB_LevelMap base with the fixed values 211 and 240.
 */
package com.talmedor.game.MSInterface.RemoteObjects_AWS;

public class AWSDDB_LevelMap8 extends AWSDDB_LevelMap {

    public AWSDDB_LevelMap8 () {
        super(211, 240);
    }

}
