/*
 * Wraps a single twitter4j Relationship, stored and returned by reference, with no account number
 * attached; null is accepted.
 */
package dev.abhishek.blazeapp.ottoEvents;

import twitter4j.Relationship;

public class NewRelationship
{
    Relationship relationship;

    public Relationship getRelationship() {
        return relationship;
    }

    public void setRelationship(Relationship relationship) {
        this.relationship = relationship;
    }

    public NewRelationship(Relationship relationship)
    {
        this.relationship=relationship;
    }

}
