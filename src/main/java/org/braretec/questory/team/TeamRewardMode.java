package org.braretec.questory.team;

/**
 * Defines how quest rewards are distributed to team members.
 */
public enum TeamRewardMode {
    /**
     * All team members receive the full reward.
     */
    SHARED,

    /**
     * Only the player who completed the quest receives the reward.
     */
    COMPLETER_ONLY,

    /**
     * Rewards are split among team members.
     */
    DISTRIBUTED,

    /**
     * All team members receive the full reward.
     */
    ALL_MEMBERS
}
