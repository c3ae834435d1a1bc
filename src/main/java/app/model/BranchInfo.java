/*
 * Equality and hashCode both rest on the id alone, so two entries with the same id count as one in
 * a set or as a map key even when their names differ.
 */
package app.model;

/**
 * One branch of the app's fixed list. Callers read the id as getId, getBranchId or getSeq and the
 * name as getName or getBranchName; two entries are equal when their ids are.
 */
public class BranchInfo {

    /**
     * Public and mutable; changing the id while the entry sits in a hash set or serves as a map
     * key breaks lookups.
     */
    public int id;
    public String name;
    public String kakaoUrl;

    public BranchInfo(int id, String name, String address, String kakaoUrl) {
        this.id = id;
        this.name = name;
        this.kakaoUrl = kakaoUrl;
    }

    public int getId() {
        return id;
    }

    public int getBranchId() {
        return id;
    }

    public int getSeq() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBranchName() {
        return name;
    }

    public String getKakaoUrl() {
        return kakaoUrl;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BranchInfo && ((BranchInfo) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
