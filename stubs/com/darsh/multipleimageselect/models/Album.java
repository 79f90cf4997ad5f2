// Stands in for MultipleImageSelect's album model: a MediaStore bucket's name and the path of its
// newest image as cover.
package com.darsh.multipleimageselect.models;

public class Album {
    public String name;
    public String cover;

    public Album(String name, String cover) {
        this.name = name;
        this.cover = cover;
    }
}
