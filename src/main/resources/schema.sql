-- Schema du forum de Cybeo (PostgreSQL). Les identifiants des utilisateurs, groupes
-- et forums sont ceux de Cybeo. Rechargeable : les tables sont d'abord supprimees.
drop table if exists jiveforumfilter, jiveassocress, jiveressource, jivegroupperm, jiveuserperm, jiveforum, jivegroupuser, jivegroup, jiveuser cascade;

create table jiveuser
(
    userid bigint primary key,
    username varchar(100) not null unique,
    passwordhash varchar(128),
    name varchar(100),
    email varchar(100)
);

create table jivegroup
(
    groupid bigint primary key,
    name varchar(100) not null
);

-- membres (administrator = false) et administrateurs (administrator = true) des groupes
create table jivegroupuser
(
    groupid bigint not null references jivegroup on delete cascade,
    userid bigint not null references jiveuser on delete cascade,
    administrator boolean not null,
    primary key (groupid, userid, administrator)
);

create table jiveforum
(
    forumid bigint primary key,
    name varchar(255) not null,
    description text,
    sessionid bigint not null,
    moderator bigint references jiveuser on delete set null
);

create table jiveuserperm
(
    forumid bigint not null references jiveforum on delete cascade,
    userid bigint not null references jiveuser on delete cascade,
    permission integer not null,
    primary key (forumid, userid, permission)
);

create table jivegroupperm
(
    forumid bigint not null references jiveforum on delete cascade,
    groupid bigint not null references jivegroup on delete cascade,
    permission integer not null,
    primary key (forumid, groupid, permission)
);

-- filtres des messages des forums, par leur classe
create table jiveforumfilter
(
    filterid serial primary key,
    forumid bigint not null references jiveforum on delete cascade,
    classname varchar(255) not null
);

-- fichiers joints aux messages : contenu est un large object
create table jiveressource
(
    ressourceid serial primary key,
    contenu oid,
    nom varchar(255),
    type integer not null,
    taille integer,
    hauteur integer,
    largeur integer,
    commentaire varchar(255)
);

create table jiveassocress
(
    postid integer not null,
    ressourceid integer not null,
    type integer
);

-- l'administrateur du forum (JiveForum.ID_ADMIN, LOGIN_ADMIN, NOM_ADMIN)
insert into jiveuser (userid, username, name) values (1, '=-rootJive-=', 'Administrateur');
