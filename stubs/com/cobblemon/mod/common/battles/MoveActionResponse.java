// Stand-in for Cobblemon 1.7's MoveActionResponse: use a move (on a target, with a gimmick).
package com.cobblemon.mod.common.battles;

public class MoveActionResponse extends ShowdownActionResponse {
    private final String moveName;
    private final String targetPnx;
    private final String gimmickID;

    public MoveActionResponse(String moveName, String targetPnx, String gimmickID) {
        this.moveName = moveName;
        this.targetPnx = targetPnx;
        this.gimmickID = gimmickID;
    }

    public String getMoveName() {
        return moveName;
    }

    public String getTargetPnx() {
        return targetPnx;
    }

    public String getGimmickID() {
        return gimmickID;
    }

    @Override
    public String toString() {
        return "move " + moveName + (targetPnx != null ? " " + targetPnx : "") + (gimmickID != null ? " " + gimmickID : "");
    }
}
