-- Species and forms: _id national number, form_id (0 base, 1-5 alternate, 256-259 mega/primal,
-- 512 Alola, 513 Galar, 768/769 Gigantamax). Name columns hold "Name" or "Name|Subtitle".
-- Types 0..17 (Normal..Fairy, -1 none); egg groups 0..14 (Monster..Undiscovered, -1 none);
-- height in cm, weight in 0.1 kg; gender ratios in eighths (0/0 genderless);
-- ev_yield "hp,atk,def,spa,spd,spe"; growth 0 medium fast, 1 erratic, 2 fluctuating,
-- 3 medium slow, 4 fast, 5 slow; color 0 red .. 9 pink; shape 0 ball .. 13 armor.
CREATE TABLE pkmn_data (
  _id INTEGER NOT NULL, form_id INTEGER NOT NULL,
  japanese TEXT NOT NULL, romaji TEXT NOT NULL, korean TEXT NOT NULL, chinese TEXT NOT NULL,
  french TEXT NOT NULL, german TEXT NOT NULL, english TEXT NOT NULL,
  type1 INTEGER, type2 INTEGER, ability1 INTEGER, ability2 INTEGER, ability_hidden INTEGER,
  hp INTEGER, attack INTEGER, defense INTEGER, attack_sp INTEGER, defense_sp INTEGER,
  speed INTEGER, total INTEGER, height INTEGER, weight INTEGER, color INTEGER, shape INTEGER,
  catch_rate INTEGER, family INTEGER, egg_cycles INTEGER, base_exp INTEGER, happiness INTEGER,
  growth INTEGER, gender_differences INTEGER, tag1 INTEGER, tag2 INTEGER,
  egg1 INTEGER, egg2 INTEGER, ev_yield TEXT, male_ratio INTEGER, female_ratio INTEGER,
  PRIMARY KEY (_id, form_id)
);
INSERT INTO pkmn_data VALUES (1,0,'フシギダネ','Fushigidane','이상해씨','妙蛙种子','Bulbizarre','Bisasam','Bulbasaur',11,3,65,0,34,45,49,49,65,65,45,318,70,69,3,7,45,1,20,64,50,3,0,-1,-1,0,6,'0,0,0,1,0,0',7,1);
INSERT INTO pkmn_data VALUES (2,0,'フシギソウ','Fushigisou','이상해풀','妙蛙草','Herbizarre','Bisaknosp','Ivysaur',11,3,65,0,34,60,62,63,80,80,60,405,100,130,3,7,45,1,20,142,50,3,0,-1,-1,0,6,'0,0,0,1,1,0',7,1);
INSERT INTO pkmn_data VALUES (3,0,'フシギバナ','Fushigibana','이상해꽃','妙蛙花','Florizarre','Bisaflor','Venusaur',11,3,65,0,34,80,82,83,100,100,80,525,200,1000,3,7,45,1,20,263,50,3,1,-1,-1,0,6,'0,0,0,2,1,0',7,1);
INSERT INTO pkmn_data VALUES (4,0,'ヒトカゲ','Hitokage','파이리','小火龙','Salamèche','Glumanda','Charmander',9,-1,66,0,94,39,52,43,60,50,65,309,60,85,0,5,45,4,20,62,50,3,0,-1,-1,0,13,'0,0,0,0,0,1',7,1);
INSERT INTO pkmn_data VALUES (5,0,'リザード','Lizardo','리자드','火恐龙','Reptincel','Glutexo','Charmeleon',9,-1,66,0,94,58,64,58,80,65,80,405,110,190,0,5,45,4,20,142,50,3,0,-1,-1,0,13,'0,0,0,1,0,1',7,1);
INSERT INTO pkmn_data VALUES (6,0,'リザードン','Lizardon','리자몽','喷火龙','Dracaufeu','Glurak','Charizard',9,2,66,0,94,78,84,78,109,85,100,534,170,905,0,5,45,4,20,267,50,3,0,-1,-1,0,13,'0,0,0,3,0,0',7,1);
INSERT INTO pkmn_data VALUES (6,257,'リザードン','Lizardon','리자몽','喷火龙','Dracaufeu','Glurak','Charizard',9,15,181,0,0,78,130,111,130,85,100,634,170,1105,0,5,45,4,20,285,50,3,0,-1,-1,0,13,'0,0,0,3,0,0',7,1);
INSERT INTO pkmn_data VALUES (6,258,'リザードン','Lizardon','리자몽','喷火龙','Dracaufeu','Glurak','Charizard',9,2,70,0,0,78,104,78,159,115,100,634,170,1005,0,5,45,4,20,285,50,3,0,-1,-1,0,13,'0,0,0,3,0,0',7,1);
INSERT INTO pkmn_data VALUES (6,768,'リザードン','Lizardon','리자몽','喷火龙','Dracaufeu','Glurak','Charizard',9,2,66,0,94,78,84,78,109,85,100,534,2800,0,0,5,45,4,20,267,50,3,0,-1,-1,0,13,'0,0,0,3,0,0',7,1);
INSERT INTO pkmn_data VALUES (7,0,'ゼニガメ','Zenigame','꼬부기','杰尼龟','Carapuce','Schiggy','Squirtle',10,-1,67,0,44,44,48,65,50,64,43,314,50,90,1,5,45,7,20,63,50,3,0,-1,-1,0,1,'0,0,1,0,0,0',7,1);
INSERT INTO pkmn_data VALUES (8,0,'カメール','Kameil','어니부기','卡咪龟','Carabaffe','Schillok','Wartortle',10,-1,67,0,44,59,63,80,65,80,58,405,100,225,1,5,45,7,20,142,50,3,0,-1,-1,0,1,'0,0,1,0,1,0',7,1);
INSERT INTO pkmn_data VALUES (9,0,'カメックス','Kamex','거북왕','水箭龟','Tortank','Turtok','Blastoise',10,-1,67,0,44,79,83,100,85,105,78,530,160,855,1,5,45,7,20,265,50,3,0,-1,-1,0,1,'0,0,0,0,3,0',7,1);
INSERT INTO pkmn_data VALUES (25,0,'ピカチュウ','Pikachu','피카츄','皮卡丘','Pikachu','Pikachu','Pikachu',12,-1,9,0,31,35,55,40,50,50,90,320,40,60,2,7,190,25,10,112,50,0,1,-1,-1,4,5,'0,0,0,0,0,2',4,4);
INSERT INTO pkmn_data VALUES (26,0,'ライチュウ','Raichu','라이츄','雷丘','Raichu','Raichu','Raichu',12,-1,9,0,31,60,90,55,90,80,110,485,80,300,2,5,75,25,10,218,50,0,1,-1,-1,4,5,'0,0,0,0,0,3',4,4);
INSERT INTO pkmn_data VALUES (26,512,'ライチュウ','Raichu','라이츄','雷丘','Raichu','Raichu','Raichu',12,13,207,0,0,60,85,50,95,85,110,485,70,210,5,5,75,25,10,218,50,0,0,-1,-1,4,5,'0,0,0,0,0,3',4,4);
INSERT INTO pkmn_data VALUES (132,0,'メタモン','Metamon','메타몽','百变怪','Métamorph','Ditto','Ditto',0,-1,7,0,150,48,48,48,48,48,48,288,30,40,6,4,35,132,20,101,50,0,0,-1,-1,12,-1,'1,0,0,0,0,0',0,0);
INSERT INTO pkmn_data VALUES (241,0,'ミルタンク','Miltank','밀탱크','大奶罐','Écrémeuh','Miltank','Miltank',0,-1,47,113,157,95,80,105,40,70,100,490,120,755,9,5,45,241,20,172,50,5,0,-1,-1,4,-1,'0,0,2,0,0,0',0,8);
INSERT INTO pkmn_data VALUES (359,0,'アブソル','Absol','앱솔','阿勃梭鲁','Absol','Absol','Absol',16,-1,46,105,154,65,130,60,75,60,75,465,120,470,8,7,30,359,25,163,35,3,0,-1,-1,4,-1,'0,2,0,0,0,0',4,4);
INSERT INTO pkmn_data VALUES (359,256,'アブソル','Absol','앱솔','阿勃梭鲁','Absol','Absol','Absol',16,-1,156,0,0,65,150,60,115,60,115,565,120,490,8,7,30,359,25,198,35,3,0,-1,-1,4,-1,'0,2,0,0,0,0',4,4);
INSERT INTO pkmn_data VALUES (479,0,'ロトム','Rotom','로토무','洛托姆','Motisma','Rotom','Rotom',12,7,26,0,0,50,50,77,95,77,91,440,30,3,0,0,45,479,50,154,50,0,0,-1,-1,10,-1,'0,0,0,1,0,1',0,0);
INSERT INTO pkmn_data VALUES (479,1,'ロトム|ヒートロトム','Rotom|Heat Rotom','로토무|히트로토무','洛托姆|加热洛托姆','Motisma|Motisma Chaleur','Rotom|Hitze-Rotom','Rotom|Heat Rotom',12,9,26,0,0,50,65,107,105,107,86,520,30,3,0,0,45,479,50,182,50,0,0,-1,-1,10,-1,'0,0,0,1,0,1',0,0);
INSERT INTO pkmn_data VALUES (618,0,'マッギョ','Maggyo','메더','泥巴鱼','Limonde','Flunschlik','Stunfisk',4,12,9,7,8,109,66,84,81,99,32,471,70,110,5,2,75,618,20,165,50,0,0,-1,-1,1,10,'2,0,0,0,0,0',4,4);
INSERT INTO pkmn_data VALUES (618,513,'マッギョ','Maggyo','메더','泥巴鱼','Limonde','Flunschlik','Stunfisk',4,8,250,0,0,109,81,99,66,84,32,471,70,205,3,2,75,618,20,165,50,0,0,-1,-1,1,10,'2,0,0,0,0,0',4,4);
INSERT INTO pkmn_data VALUES (701,0,'ルチャブル','Luchabull','루차불','摔角鹰人','Brutalibré','Resladero','Hawlucha',1,2,7,84,104,78,92,75,74,63,118,500,80,215,3,11,100,701,20,175,50,0,0,-1,-1,7,-1,'0,2,0,0,0,0',4,4);
INSERT INTO pkmn_data VALUES (778,0,'ミミッキュ','Mimikkyu','따라큐','谜拟Q','Mimiqui','Mimigma','Mimikyu',7,17,209,0,0,55,90,80,50,105,96,476,20,7,2,1,45,778,20,167,50,0,0,-1,-1,10,-1,'0,0,0,0,2,0',4,4);
INSERT INTO pkmn_data VALUES (845,0,'ウッウ','Uu','윽우지','古月鸟','Nigosier','Urgl','Cramorant',2,10,241,0,0,70,85,55,85,95,85,475,80,180,1,8,45,845,20,166,50,0,0,-1,-1,3,1,'0,0,0,0,2,0',4,4);
