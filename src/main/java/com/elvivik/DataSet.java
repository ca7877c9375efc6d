/*
 * Gives the JSON shape that Gson reads the dataset into: a takedown flag, categories with a title
 * and a count, and videos. The two toJson methods turn any object, or one video, back into a JSON
 * string for preferences or for intent extras.
 */
package com.elvivik;

import com.google.gson.Gson;

import java.util.ArrayList;

public class DataSet {

    public boolean takedown;
    public ArrayList<Category> categories;
    public ArrayList<Video> videos;

    static String toJson(Object obj){
        return new Gson().toJson(obj);
    }

    public static class Category{
        public String title;
        public int count;
    }

    public static class Video{
        public String id;
        public String title;
        public String duration;
        public String category;
        public String url;

        public Video(String id, String title, String duration, String category, String url) {
            this.id = id;
            this.title = title;
            this.duration = duration;
            this.category = category;
            this.url = url;
        }

        public String toJson(){
            return new Gson().toJson(this);
        }
    }
}
