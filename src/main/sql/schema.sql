-- database, tables and account that rest.AccessDB uses; safe to load twice

CREATE DATABASE IF NOT EXISTS recipeapp_151_ldm_db_recipe;
USE recipeapp_151_ldm_db_recipe;

CREATE TABLE IF NOT EXISTS t_user (
    PK_User INT AUTO_INCREMENT PRIMARY KEY,
    Name VARCHAR(255),
    Email VARCHAR(255),
    Password VARCHAR(255),
    Description TEXT,
    AvatarPath VARCHAR(255)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS t_recipe (
    PK_Recipe INT AUTO_INCREMENT PRIMARY KEY,
    FK_User INT NOT NULL,
    Name VARCHAR(255),
    Description TEXT,
    Image VARCHAR(255)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS t_ingredient (
    PK_Ingredient INT AUTO_INCREMENT PRIMARY KEY,
    Name VARCHAR(255)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS tr_recipe_ingredient (
    FPK_Ingredient INT NOT NULL,
    FPK_Recipe INT NOT NULL,
    Quantity VARCHAR(255),
    PRIMARY KEY (FPK_Ingredient, FPK_Recipe),
    FOREIGN KEY (FPK_Ingredient) REFERENCES t_ingredient (PK_Ingredient),
    FOREIGN KEY (FPK_Recipe) REFERENCES t_recipe (PK_Recipe) ON DELETE CASCADE
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS t_step (
    PK_Step INT AUTO_INCREMENT PRIMARY KEY,
    FK_Recipe INT NOT NULL,
    Priority INT,
    Description TEXT,
    FOREIGN KEY (FK_Recipe) REFERENCES t_recipe (PK_Recipe) ON DELETE CASCADE
) ENGINE=InnoDB;

-- the account and password written in AccessDB.dbConnect()
CREATE USER IF NOT EXISTS 'recipeapp_133db'@'localhost' IDENTIFIED BY 'DB_PASSWORD_PLACEHOLDER';
GRANT ALL PRIVILEGES ON recipeapp_151_ldm_db_recipe.* TO 'recipeapp_133db'@'localhost';
