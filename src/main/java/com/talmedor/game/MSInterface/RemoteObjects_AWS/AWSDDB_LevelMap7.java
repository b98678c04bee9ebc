/*
 * Configures the AWSDDB_LevelMap base with the fixed values 181 and 210.
 */
package com.talmedor.game.MSInterface.RemoteObjects_AWS;

public class AWSDDB_LevelMap7 extends AWSDDB_LevelMap {

    public AWSDDB_LevelMap7 () {
        super(181, 210);
    }

}
