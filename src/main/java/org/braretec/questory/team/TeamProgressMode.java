package org.braretec.questory.team;

/**
 * Chooses where team quest progress is stored and how completion is judged. SHARED and COMBINED
 * are handled the same way in TeamQuestHelper.
 */
public enum TeamProgressMode {
    SHARED,       // All members share the same progress
    INDIVIDUAL,   // Each member has their own progress, team completes when any member finishes
    COMBINED,     // Team progress is combined from all members
    PARALLEL      // All members must complete the quest together
}
