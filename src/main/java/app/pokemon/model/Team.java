/*
 * Holds a named team of at most six BattlePokemon, together with creation and update timestamps
 * and an evIvs array. Callers change it through add, set and remove methods that check bounds by
 * index, and the timestamp setter leaves updatedAt to the caller.
 */
package app.pokemon.model;

import java.util.ArrayList;

public final class Team {
    private final long createdAt;
    private final ArrayList<BattlePokemon> members;
    private long updatedAt;
    private String name;
    private int[] evIvs;

    /**
     * Leaves updatedAt at 0 and the name empty, unlike the other constructors.
     */
    public Team(long createdAt) {
        this.evIvs = new int[0];
        this.name = "";
        this.createdAt = createdAt;
        this.members = new ArrayList<>(0);
    }
    public Team(String name) {
        this(new ArrayList<>(0), name);
    }

    public Team(ArrayList<BattlePokemon> team, String name) {
        this.evIvs = new int[0];
        this.name = "";
        // Stores the caller's list as is, so caller and team share it; getMembers hands out the
        // same list, and additions made through it skip the six-member cap.
        this.members = team;
        this.name = name;
        this.createdAt = System.currentTimeMillis();
        this.updatedAt = this.createdAt;
    }

    public void addMember(BattlePokemon pkmn) {
        // A seventh add is silently ignored.
        if(this.members.size() < 6)
            this.members.add(pkmn);
    }

    public long getUpdatedAt() {
        return this.updatedAt;
    }

    public String getName() {
        return this.name;
    }

    public BattlePokemon getMember(int id) {
        // No bounds check here; an out-of-range id makes ArrayList throw
        // IndexOutOfBoundsException.
        return this.members.get(id);
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public int[] getEvIvs() {
        return this.evIvs;
    }

    public ArrayList<BattlePokemon> getMembers() {
        return this.members;
    }

    public int getMemberCount() {
        return this.members.size();
    }

    public void removeMember(int id) {
        // Only the upper bound is checked; an id at or past the size is ignored, but a negative id
        // still reaches ArrayList and throws.
        if(id < this.members.size())
            this.members.remove(id);

    }

    public void setMember(int id, BattlePokemon pkmn) {
        if(id < this.members.size())
            this.members.set(id, pkmn);

    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEvIvs(int[] evIvs) {
        this.evIvs = evIvs;
    }

    @Override
    public String toString() {
        return "Team name='" + this.name +
                "' size=" + this.members.size();
    }

}
