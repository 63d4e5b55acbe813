/*
 * A mutable bean for user data whose meta string also stores a UserMetaMapper as JSON. A single
 * Gson instance, shared by all UserMapper objects, reads and writes that JSON. An edit follows a
 * read-modify-write cycle: parse with getMetaMapper, change the object, then write it back with
 * setMetaMapper, which replaces meta with freshly serialized text.
 */
package com.garretia.teo.baby.repository.mapper;

import com.garretia.teo.baby.repository.type.GenderType;
import com.google.gson.Gson;

import java.util.Date;

/**
 * Holder for the user row. meta is the JSON text of a UserMetaMapper.
 */
public class UserMapper {
    /**
     * One Gson for every UserMapper, created once when the class loads.
     */
    private static Gson gson = new Gson();

    private Integer id;
    private String nickname;
    private String name;
    private String image;                       //image file path
    private Date birthday;
    private GenderType genderType;
    private String meta;

    public UserMapper() {
    }

    /**
     * Stores meta as given, without parsing; its JSON is first read when getMetaMapper runs.
     */
    public UserMapper(Integer id, String nickname, String name, String image, Date birthday, GenderType genderType, String meta) {
        this.id = id;
        this.nickname = nickname;
        this.name = name;
        this.image = image;
        this.birthday = birthday;
        this.genderType = genderType;
        this.meta = meta;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public GenderType getGenderType() {
        return genderType;
    }

    public void setGenderType(GenderType genderType) {
        this.genderType = genderType;
    }

    public String getMeta() {
        return meta;
    }

    /**
     * Raw text set here is not checked until getMetaMapper parses it.
     */
    public void setMeta(String meta) {
        this.meta = meta;
    }

    /**
     * Parses meta each time, so changes to the returned object are kept only through
     * setMetaMapper. An empty meta gives a fresh UserMetaMapper, never null.
     */
    public UserMetaMapper getMetaMapper() {
        // Checked before Gson, so null or empty meta never reaches the parser.
        if (meta == null || meta.isEmpty()) {
            return new UserMetaMapper();
        }
        // Malformed JSON makes Gson throw JsonSyntaxException here. The JSON text null parses to
        // null and falls to the fallback below.
        UserMetaMapper metaMapper = gson.fromJson(meta, UserMetaMapper.class);
        if (metaMapper == null) {
            return new UserMetaMapper();
        }
        return metaMapper;
    }

    public void setMetaMapper(UserMetaMapper metaMapper) {
        // Gson writes a null argument as the text null, which getMetaMapper later turns back into
        // a fresh UserMetaMapper.
        this.meta = gson.toJson(metaMapper);
    }
}
