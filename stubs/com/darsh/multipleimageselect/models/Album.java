// Stands in for MultipleImageSelect's album model: a MediaStore bucket, its id, its name and the path of
// its newest image as cover.
package com.darsh.multipleimageselect.models;

public class Album {
    public String id;
    public String name;
    public String cover;

    public Album(String id, String name, String cover) {
        this.id = id;
        this.name = name;
        this.cover = cover;
    }
}
