-- Games: generation 1..8, releaseYear (first release year, then later ones, comma-separated),
-- gameCount (number of art images arts/game_<art>N.png), art (short name; files use
-- "game_" + art), device (1 Game Boy, 2 Game Boy Color, 3 Game Boy Advance, 4 DS, 5 3DS,
-- 6 Switch), names per language.
CREATE TABLE games (
  _id INTEGER PRIMARY KEY, generation INTEGER, releaseYear TEXT, gameCount INTEGER, art TEXT,
  device INTEGER,
  japanese TEXT, romaji TEXT, korean TEXT, chinese TEXT, french TEXT, german TEXT, english TEXT
);
INSERT INTO games VALUES
(1,1,'1996,1998',2,'red',1,'赤','Aka','레드','红','Rouge','Rot','Red'),
(2,1,'1996,1998',1,'blue',1,'青','Ao','블루','蓝','Bleue','Blau','Blue'),
(3,2,'1999,2000',1,'gold',2,'金','Kin','골드','金','Or','Gold','Gold'),
(4,3,'2002,2003',1,'ruby',3,'ルビー','Ruby','루비','红宝石','Rubis','Rubin','Ruby'),
(5,4,'2006,2007',1,'diamond',4,'ダイヤモンド','Diamond','디아루가','钻石','Diamant','Diamant','Diamond'),
(6,5,'2010,2011',1,'black',4,'ブラック','Black','블랙','黑','Noire','Schwarz','Black'),
(7,6,'2013',1,'x',5,'X','X','X','X','X','X','X'),
(8,7,'2016',1,'sun',5,'サン','Sun','썬','太阳','Soleil','Sonne','Sun'),
(9,8,'2019',1,'sword',6,'ソード','Sword','소드','剑','Épée','Schwert','Sword');
