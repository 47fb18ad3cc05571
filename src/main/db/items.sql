-- Items: _id (game item number), names per language, category_id (item category: 3 medicine
-- berries, 10 evolution, 12 held items, 13 choice items, 34 standard balls, 44 Mega Stones),
-- pocket_id (1 items, 2 medicine, 3 Poké Balls, 4 TMs, 5 berries, 6 mail, 7 battle items,
-- 8 key items; 0 other), generation introduced, item_cost (buying price, 0 = not sold).
CREATE TABLE items (
  _id INTEGER PRIMARY KEY,
  japanese TEXT, romaji TEXT, korean TEXT, chinese TEXT, french TEXT, german TEXT, english TEXT,
  category_id INTEGER, pocket_id INTEGER, generation INTEGER, item_cost INTEGER
);
INSERT INTO items VALUES
(1,'マスターボール','Master Ball','마스터볼','大师球','Master Ball','Meisterball','Master Ball',34,3,1,0),
(2,'ハイパーボール','Hyper Ball','하이퍼볼','高级球','Hyper Ball','Hyperball','Ultra Ball',34,3,1,800),
(3,'スーパーボール','Super Ball','수퍼볼','超级球','Super Ball','Superball','Great Ball',34,3,1,600),
(4,'モンスターボール','Monster Ball','몬스터볼','精灵球','Poké Ball','Pokéball','Poké Ball',34,3,1,200),
(83,'かみなりのいし','Kaminari no Ishi','천둥의돌','雷之石','Pierre Foudre','Donnerstein','Thunder Stone',10,1,1,3000),
(158,'オボンのみ','Obon no Mi','자뭉열매','文柚果','Baie Sitrus','Tsitrubeere','Sitrus Berry',3,5,3,20),
(234,'たべのこし','Tabenokoshi','먹다남은음식','吃剩的东西','Restes','Überreste','Leftovers',12,1,2,4000),
(270,'いのちのたま','Inochi no Tama','생명의구슬','生命宝珠','Orbe Vie','Leben-Orb','Life Orb',12,1,4,4000),
(287,'こだわりスカーフ','Kodawari Scarf','구애스카프','讲究围巾','Mouchoir Choix','Wahlschal','Choice Scarf',13,1,4,4000),
(660,'リザードナイトX','Lizardonite X','리자몽나이트X','喷火龙进化石X','Dracaufite X','Glurakinit X','Charizardite X',44,1,6,0),
(677,'アブソルナイト','Absolnite','앱솔나이트','阿勃梭鲁进化石','Absolite','Absolinit','Absolite',44,1,6,0),
(678,'リザードナイトY','Lizardonite Y','리자몽나이트Y','喷火龙进化石Y','Dracaufite Y','Glurakinit Y','Charizardite Y',44,1,6,0);
