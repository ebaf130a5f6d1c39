#!/usr/bin/env python3
"""Writes src/main/assets/city.db, the city database the weather card and the city picker read.

One table, main(id, name, parent1, parent2): id is the weather code the server knows the place by
(stubs/server/data/weather.tsv answers for the same ids), name the place's own name, parent1 its
city (the name itself on a city's own row), parent2 its province (or the municipality's name).
Names carry no 市/区/县 suffix. Run from the project root: python3 stubs/citydb/make_city_db.py
"""
import os
import sqlite3

# (id, name, parent1, parent2)
ROWS = [
    # municipalities: one row of their own, then their districts
    (101, "北京", "北京", "北京"),
    (194, "朝阳", "北京", "北京"),
    (1910, "通州", "北京", "北京"),
    (102, "海淀", "北京", "北京"),
    (201, "上海", "上海", "上海"),
    (202, "浦东", "上海", "上海"),
    (203, "徐汇", "上海", "上海"),
    (301, "天津", "天津", "天津"),
    (302, "南开", "天津", "天津"),
    (401, "重庆", "重庆", "重庆"),
    (402, "渝中", "重庆", "重庆"),
    (996, "香港", "香港", "香港"),
    # provinces: their cities (name = parent1), then each city's counties
    (501, "广州", "广州", "广东"),
    (502, "天河", "广州", "广东"),
    (503, "越秀", "广州", "广东"),
    (504, "深圳", "深圳", "广东"),
    (505, "南山", "深圳", "广东"),
    (507, "珠海", "珠海", "广东"),
    (601, "南京", "南京", "江苏"),
    (604, "苏州", "苏州", "江苏"),
    (605, "昆山", "苏州", "江苏"),
    (606, "南通", "南通", "江苏"),
    (607, "崇川", "南通", "江苏"),
    (1911, "通州", "南通", "江苏"),
    (701, "沈阳", "沈阳", "辽宁"),
    (703, "大连", "大连", "辽宁"),
    (195, "朝阳", "朝阳", "辽宁"),
    (704, "双塔", "朝阳", "辽宁"),
    (801, "杭州", "杭州", "浙江"),
    (802, "西湖", "杭州", "浙江"),
    (803, "宁波", "宁波", "浙江"),
    (901, "成都", "成都", "四川"),
    (902, "武侯", "成都", "四川"),
    (1001, "南昌", "南昌", "江西"),
    (1002, "抚州", "抚州", "江西"),
    (375, "东乡", "抚州", "江西"),
    (1101, "兰州", "兰州", "甘肃"),
    (1102, "临夏", "临夏", "甘肃"),
    (376, "东乡", "临夏", "甘肃"),
    (1201, "济南", "济南", "山东"),
    (1202, "东营", "东营", "山东"),
    (656, "河口", "东营", "山东"),
    (1301, "昆明", "昆明", "云南"),
    (1302, "红河", "红河", "云南"),
    (657, "河口", "红河", "云南"),
]

OUT = os.path.join("src", "main", "assets", "city.db")

if __name__ == "__main__":
    if os.path.exists(OUT):
        os.remove(OUT)
    db = sqlite3.connect(OUT)
    db.execute("CREATE TABLE main (id INTEGER, name TEXT, parent1 TEXT, parent2 TEXT)")
    db.executemany("INSERT INTO main (id, name, parent1, parent2) VALUES (?, ?, ?, ?)", ROWS)
    db.commit()
    db.close()
    print("%s: %d places" % (OUT, len(ROWS)))
