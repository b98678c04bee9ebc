/*
 * A level map item covering levels 271 through 300, inclusive.
 */
package com.talmedor.game.MSInterface.RemoteObjects_AWS;

public class AWSDDB_LevelMap10 extends AWSDDB_LevelMap {

    public AWSDDB_LevelMap10() {
        super(271, 300);
    }

}
